/*
 * Connects an ItemTouchHelper to the account list: items can be dragged up and down and swiped
 * toward the start edge. It does no list work itself. Each drag step and each swipe is forwarded
 * as adapter positions to the SwipeMoveListener given in the constructor. The listener must
 * reorder or remove the data and notify the adapter.
 */
package cn.wo.account.switchover;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

//实现长按拖动排序和侧滑删除的功能，继承ItemTouchHelper.Callback()类
public class SwitchTouchCallback extends ItemTouchHelper.Callback {
    /**
     * Final and taken only from the constructor, so every callback reaches the same listener.
     */
    private final SwipeMoveListener listener;
    public SwitchTouchCallback(SwipeMoveListener listener) {
        this.listener = listener;
    }


    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        //方向设置
        int dragFlags                       //监听拖曳（上下）
                = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // START follows layout direction, meaning a leftward swipe in left-to-right layouts.
        int slideFlags = ItemTouchHelper.START; //侧滑（起始方向）
        return makeMovementFlags(dragFlags, slideFlags);
    }
    //重写isItemViewSwipeEnabled() 以支持条目侧滑
    @Override
    public boolean isItemViewSwipeEnabled() {
        // The base implementation returns true, so swiping stays enabled with the flags above.
        return super.isItemViewSwipeEnabled();
    }
    //重写isLongPressDragEnabled() 以支持长按拖拽
    @Override
    public boolean isLongPressDragEnabled() {
        // The base implementation returns true, so a long press starts a drag.
        return super.isLongPressDragEnabled();
    }

    /**
     * 拖动时回调函数
     *
     * @param recyclerView 连接RecycleView的实例
     * @param holder       获取正在拖拽的item的ViewHolder
     * @param target       获取拖拽到目标位置的item的ViewHolder
     * @return 始终返回true
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder, @NonNull RecyclerView.ViewHolder target) {
        new StringBuilder().append("onMove: ").append(target.getAdapterPosition());
        //设置回调
        listener.onItemMoved(holder.getAdapterPosition(), target.getAdapterPosition());

        // Returning true tells ItemTouchHelper that the move happened, so the listener is expected
        // to have moved the item in the adapter.
        return true;
    }

    //在选定动作发生更改时调用
    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }
    /**
     * 侧滑消失回调函数
     *
     * @param holder    获取侧滑的item的ViewHolder
     * @param direction 侧滑方向的值
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
        // The swiped view stays off-screen until the listener removes or rebinds that position.
        listener.onItemSwiped(holder.getAdapterPosition());
    }
    //定义接口
    public interface SwipeMoveListener {
        void onItemMoved(int start, int end);

        void onItemSwiped(int position);
    }
}
