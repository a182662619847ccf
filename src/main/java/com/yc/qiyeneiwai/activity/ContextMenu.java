/*
 * Shows a message context menu whose layout depends on the "type" extra, compared against
 * EMMessage.Type ordinals, and records the "position" extra. Each action method returns its own
 * result code with that position and closes. A touch that reaches the activity closes it without
 * setting a result.
 */
package com.yc.qiyeneiwai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.hyphenate.chat.EMMessage;
import com.yc.qiyeneiwai.R;

public class ContextMenu extends Activity {

  private int position ;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The type must be sent as an ordinal; -1 or any other type matches no branch, so no layout is
    // set.
    int type = getIntent().getIntExtra("type", -1);
    if (type == EMMessage.Type.TXT.ordinal()){
      setContentView(R.layout.context_menu_for_text);
    } else if (type == EMMessage.Type.LOCATION.ordinal()){
      setContentView(R.layout.context_menu_for_location);
    }else if (type == EMMessage.Type.IMAGE.ordinal()){
      setContentView(R.layout.context_menu_for_image);
    }else if (type == EMMessage.Type.VOICE.ordinal()){
      setContentView(R.layout.context_menu_for_voice);
    }else if (type == EMMessage.Type.VIDEO.ordinal()){
      setContentView(R.layout.context_menu_for_video);
    }
    // Defaults to -1 and is echoed back unchanged in every result Intent.
    position = getIntent().getIntExtra("position", -1);
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Closes on any touch the layout's views do not consume, leaving the caller with the default
    // canceled result.
    finish();
    return true;
  }
  
  // result codes 1-6 tell the caller which menu entry was picked
  public void copy(View view){
    setResult(1, new Intent().putExtra("position", position));
    finish();
  }
  
  public void delete(View view){
    setResult(2, new Intent().putExtra("position", position));
    finish();
  }
  
  public void forward(View view){
    setResult(3, new Intent().putExtra("position", position));
    finish();
  }
  
  public void open(View view){
    setResult(4, new Intent().putExtra("position", position));
    finish();
  }
  
  public void download(View view){
    setResult(5, new Intent().putExtra("position", position));
    finish();
  }
  
  public void toCloud(View view){
    setResult(6, new Intent().putExtra("position", position));
    finish();
  }

}
