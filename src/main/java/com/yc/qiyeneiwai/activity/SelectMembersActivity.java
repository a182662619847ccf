/*
 * Shows memberBeans in a checkable list and returns the checked members to the caller. Row taps
 * reach this activity's onClick, which reads the row's tag to find its position, flips that
 * member's checked state and redraws the row. The commit button collects the checked members into
 * the result intent under "list" with RESULT_OK and closes the screen. initData adds nothing, so
 * as shown the adapter displays its single "无人员可选" placeholder row.
 */
package com.yc.qiyeneiwai.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.bean.MembersInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 选择联系人
 */
public class SelectMembersActivity extends ExpandBaseAcivity implements View.OnClickListener {
    private RecyclerView recyclerView;
	private MembersAdapter adapter;
    /**
     * Passed to the adapter by reference, so toggles made in onClick are what the adapter draws
     * and what commit reads.
     */
    private ArrayList<MembersInfo.MemberBean> memberBeans = new ArrayList<MembersInfo.MemberBean>();

    static class MembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * First element of each row's tag, letting onClick tell row taps from other views.
		 */
		public static final String ACTION_CLICK_ITEM = "click_item";

		private ArrayList<MembersInfo.MemberBean> data;
		private View.OnClickListener listener_click;
		/**
		 * Read when a row holder is created, so it has to be set before rows are built; when
		 * false, rows get no click listener and hide their checkbox.
		 */
		private boolean checkable = true;

		public MembersAdapter(View.OnClickListener listener_click) {
			this.listener_click = listener_click;
		}

		public void setData(ArrayList<MembersInfo.MemberBean> data) {
			this.data = data;
		}

		public void setCheckable(boolean checkable) {
			this.checkable = checkable;
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			// View type 1 is the placeholder shown when there is no data.
			if (viewType == 1) {
                TextView textView = new TextView(parent.getContext());
                textView.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
                textView.setGravity(Gravity.CENTER);
                textView.setText("无人员可选");
                return new ViewHolder_empty(textView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member, parent, false);
                return new ViewHolder_data(itemView);
            }
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof ViewHolder_data) {
                ViewHolder_data holder_data = (ViewHolder_data) holder;
                Glide.with(holder_data.itemView.getContext()).load(data.get(position).getUser_photo()).error(R.drawable.defaut_pic).into(holder_data.imageView_header);
                holder_data.textView_name.setText(data.get(position).getUser_nickname());
                holder_data.checkBox.setChecked(data.get(position).isChecked());
                // The tag holds the action and the position as strings; onClick parses them back.
                holder_data.itemView.setTag(new String[]{ACTION_CLICK_ITEM, String.valueOf(position)});
            }
		}

		@Override
		public int getItemCount() {
			// An empty list still reports one row so the placeholder appears; data must be set
			// before the first layout or this throws.
			if (data.size() == 0) return 1;
            return data.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Every real row uses the default type 0, which onCreateViewHolder inflates as a
			// member row.
			if (data.size() == 0) return 1;
            return super.getItemViewType(position);
		}

		class MemberInfo implements Serializable {
            public int res_code;
            public String message;
            public List<DepartDetailActivity.MemberInfo.MemberBean> member;

            public class MemberBean implements Serializable {
                public String user_id;
                public String did;
                public String cid;
                public String user_nickname;
                public String user_phone;
                public String user_pwd;
                public String user_photo;
                public String user_company;
                public String user_role;
                public String _id;
                public String dname;
                public long hex_update_time;
                public String hex_create_time;
            }
        }

		class ViewHolder_empty extends RecyclerView.ViewHolder {
            TextView text_title;

            ViewHolder_empty(TextView text_title) {
                super(text_title);
                this.text_title = text_title;
            }
        }

		class ViewHolder_data extends RecyclerView.ViewHolder {
            ImageView imageView_header;
            TextView textView_name;
            CheckBox checkBox;

            ViewHolder_data(View itemView) {
                super(itemView);
                imageView_header = itemView.findViewById(R.id.imageView_header);
                textView_name = itemView.findViewById(R.id.textView_name);
                checkBox = itemView.findViewById(R.id.checkBox);
                // The activity listener goes on the whole row, so a tap anywhere toggles the
                // member.
                if (checkable) {
                	itemView.setOnClickListener(listener_click);
                }else {
                	checkBox.setVisibility(View.GONE);
                }
            }
        }
    }
    
    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_select_members);
	    findViewById(R.id.imageView_back).setOnClickListener(this);
	    recyclerView = findViewById(R.id.recyclerView);
	    findViewById(R.id.textView_commit).setOnClickListener(this);
	    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
	    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
	    recyclerView.setLayoutManager(layoutManager);
	    adapter = new MembersAdapter(this);
	    adapter.setData(memberBeans);
	    recyclerView.setAdapter(adapter);
	    recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
	    initData();
    }

    private void initData() {
    }

	/**
	 * Keeps only checked members in list order, e.g. three members with the second checked return
	 * a one-element list; the ArrayList goes through the Serializable overload of putExtra.
	 */
	private void commit() {
		ArrayList<MembersInfo.MemberBean> checkList = new ArrayList<>();
		for (MembersInfo.MemberBean bean : memberBeans) {
			if (bean.isChecked()){
				checkList.add(bean);
			}
		}
		Intent intent = new Intent();
		intent.putExtra("list",checkList);
		setResult(RESULT_OK,intent);
		finish();
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
	        case R.id.imageView_back:
		        finish();
		        break;
	        case R.id.textView_commit:
	            commit();
	            break;
			default:
				// Any other clicked view is a member row carrying the tag set in onBindViewHolder.
				String[] info = (String[]) v.getTag();
				int pos = Integer.parseInt(info[1]);
				switch (info[0]) {
					case MembersAdapter.ACTION_CLICK_ITEM:
                        memberBeans.get(pos).setChecked(!memberBeans.get(pos).isChecked());
                        // Only the tapped row is rebound, which redraws its checkbox from the new
                        // state.
                        adapter.notifyItemChanged(pos);
						break;
				}
				break;
        }
    }
}
