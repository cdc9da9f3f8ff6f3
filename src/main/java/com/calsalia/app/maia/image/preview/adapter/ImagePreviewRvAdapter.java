/*
 * Shows a strip of thumbnails for the selected items, with a highlight on the current one and an
 * optional overlay on each. Two lists hold the data: mItems has the raw items and selectItems has
 * a model per item carrying its highlight and overlay flags. Every lookup finds an item's position
 * in mItems and uses that position in selectItems. Each change to the data calls
 * notifyDataSetChanged. A tap on a row sends the item to the callback and then moves the highlight
 * to that row.
 */
package com.calsalia.app.maia.image.preview.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsalia.app.maia.base.biz.service.PathService;
import com.calsalia.app.maia.base.common.provider.RouteProvider;
import com.calsalia.app.maia.base.util.ScreenUtils;
import com.calsalia.app.maia.core.util.ViewUtils;
import com.calsalia.app.maia.image.R;
import com.calsalia.app.maia.image.preview.model.ImagePreviewModel;
import com.calsalia.app.maia.image.preview.util.IMGPreviewUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.zhihu.matisse.internal.entity.Item;

import com.zhihu.matisse.internal.model.SelectedItemCollection;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewRvAdapter extends RecyclerView.Adapter<ImagePreviewRvAdapter.RvViewHolder> {



    /**
     * Overlays are shown only while this is true; it is set by setData.
     */
    public boolean isPreview;

    public Activity activity;

    public PathService pathService;

    public RvImageClickCallBack rvImageClickCallBack;
    /**
     * Kept index-aligned with selectItems: addItem, removeItem and setData change both lists
     * together.
     */
    public ArrayList<Item> mItems= new ArrayList<>();
    public ArrayList<ImagePreviewModel> selectItems=new ArrayList<>();

    /**
     * The path service turns an item's uri into the path passed to the image loader in
     * onBindViewHolder.
     */
    public ImagePreviewRvAdapter(){
        pathService= RouteProvider.getInstance().getService(PathService.class);
    }
    public void addItem(Item item){
        mItems.add(item);
        selectItems.add(new ImagePreviewModel(true,item,false));
        notifyDataSetChanged();
    }
    /**
     * The item must already be in mItems; the changed flag shows the overlay at the next bind.
     */
    public void addItemWithFloat(Item item){
        int position=mItems.indexOf(item);
        ImagePreviewModel model=selectItems.get(position);
        model.setHasFloat(true);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return selectItems.size();
    }

    public void removeItem(Item item){
        int position=mItems.indexOf(item);
        // Returns with no change when the item is absent (-1) or sits past index 9, so only the
        // first ten positions can be removed.
        if(position<0||position>9){
            return;
        }
        mItems.remove(position);
        selectItems.remove(position);
        notifyDataSetChanged();
    }

    public void removeItemWithFloat(Item item){
        int position=mItems.indexOf(item);
        ImagePreviewModel model=selectItems.get(position);
        model.setHasFloat(false);
        notifyDataSetChanged();
    }
    /**
     * Rebuilds both lists from the collection. Only the entries equal to item start highlighted,
     * and every overlay flag starts false.
     */
    public void setData(boolean isPreview,Item item,SelectedItemCollection obj){
        this.isPreview=isPreview;
        List<Item> list =obj.asList();
        selectItems.clear();
        for(Item mItem:list){
            selectItems.add(new ImagePreviewModel(item.equals(mItem),mItem,false));
        }
        mItems.clear();
        mItems.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Matches by uri, not by equals: each entry whose uri equals the clicked item's is highlighted
     * and every other entry is cleared.
     */
    public void setItemChecked(Item item){
        for(ImagePreviewModel model:selectItems){
            model.setSelect(model.getItem().uri.equals(item.uri));
        }
        notifyDataSetChanged();
    }

    public void setRvImageClickCallBack(RvImageClickCallBack rvImageClickCallBack) {
        this.rvImageClickCallBack = rvImageClickCallBack;
    }

    @Override
    public RvViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RvViewHolder(ViewUtils.newInstance(parent, R.layout.maia_image_edit_image_item));
    }

    @Override
    public void onBindViewHolder(@NonNull RvViewHolder holder, int position) {
        // The cast requires the list to sit in an Activity context; the field is overwritten on
        // every bind.
        activity=(Activity)holder.itemView.getContext();
        ImagePreviewModel model=selectItems.get(position);
        if(model==null||model.getItem()==null){
            return;
        }
        Item item=model.getItem();
        // Prefer the edited image when one exists
        Uri uri = item.isEdited()
                ? (null == item.editUri ? item.uri : item.editUri)
                : item.uri;
        IMGPreviewUtils.buildGlideRequestBuilder(pathService.getPath(activity,uri)).into(holder.ivImage);
        // Both branches set the margins because holders are recycled and would otherwise keep a
        // previous row's 2dp inset.
        FrameLayout.LayoutParams params= (FrameLayout.LayoutParams) holder.ivImage.getLayoutParams();
        if(model.isSelect()){
            params.setMargins((int) ScreenUtils.dpToPx(2), (int)ScreenUtils.dpToPx(2),
                    (int)ScreenUtils.dpToPx(2), (int)ScreenUtils.dpToPx(2));
        }else {
            params.setMargins(0,0,0,0);
        }
        if(!isPreview||!model.isHasFloat()){
            holder.floatView.setVisibility(View.GONE);
        }else {
            holder.floatView.setVisibility(View.VISIBLE);
        }
        // The listener is attached only if a callback exists when the row is bound; setting the
        // callback does not rebind rows by itself.
        if(rvImageClickCallBack!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The callback runs first, and then the strip moves its own highlight to the
                    // tapped item.
                    rvImageClickCallBack.onClick(item);
                    setItemChecked(item);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    public static class RvViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivImage;
        public View floatView;
        public RvViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImage=itemView.findViewById(R.id.iv_image);
            floatView=itemView.findViewById(R.id.float_view);
        }
    }

    public interface  RvImageClickCallBack{
        void onClick(Item item);
    }
}
