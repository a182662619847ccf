/*
 * Generic RecyclerView adapter in which every row uses one layout and subclasses bind items in
 * convert. It keeps the list it was given, so callers change that list and call the notify
 * methods. Click and long-click handlers are attached once per holder and read the position when
 * the click happens.
 */
package com.yc.qiyeneiwai.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的RecyclerView适配器: 每行用同一个布局, 绑定交给子类的 convert。
 * 持有传入的列表本身, 调用处修改该列表后 notifyDataSetChanged 即可刷新。
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    /**
     * Held by reference and may be null, in which case getItemCount reports 0.
     */
    private List<T> datas;
    private int layoutId;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public BaseAdapter(Context context, List<T> datas, int layoutId) {
        this.context = context;
        this.datas = datas;
        this.layoutId = layoutId;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        final BaseViewHolder holder = new BaseViewHolder(itemView, context);
        // 点击时取当前位置, 行被移动或刷新后也不会错位
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION is returned when the row has been removed or is awaiting layout;
                // such clicks are ignored.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClickListener(v, position);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemLongClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemLongClickListener.onItemLongClickListener(v, position);
                    // Returning true consumes the long press so it does not also fire as a click;
                    // with no listener, false lets it through.
                    return true;
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // A full bind passes an empty payload list, so convert can always test payloads.isEmpty().
        convert(holder, datas.get(position), position, new ArrayList<Object>());
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // RecyclerView passes an empty list here for full rebinds, and payload objects only for
        // partial updates.
        convert(holder, datas.get(position), position, payloads);
    }

    @Override
    public int getItemCount() {
        // Guards against a null list, so an adapter built without data shows no rows.
        return datas == null ? 0 : datas.size();
    }

    /**
     * 绑定一行
     *
     * @param holder   该行的viewholder
     * @param item     该行的数据
     * @param position 位置
     * @param payloads 局部刷新的数据(notifyItemChanged(position, payload)), 整行刷新时为空
     */
    protected abstract void convert(BaseViewHolder holder, T item, int position, List<Object> payloads);

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClickListener(View view, int position);
    }
}
