/*
 * Binds a list of HotSpot entries to RecyclerView rows that show a name and a rounded thumbnail,
 * and reports row clicks to an optional public listener. The list is held by reference, not
 * copied, and a null list yields zero rows. Each bind tags the image view with the thumbnail key
 * and loads the image through the app-wide loader, whose callbacks check that tag before touching
 * the view. A click maps the row's current layout position back into the same list.
 */
package com.alnora.bjbj.ui;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.bjbj.MyApp;
import com.alnora.bjbj.R;
import com.alnora.bjbj.data.HotSpot;
import com.alnora.bjbj.image.RoundedImageView;
import com.alnora.bjbj.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.bjbj.total.model.OnRecyclerOnClickListener;

import java.util.List;

public class SpotAdapter2 extends RecyclerView.Adapter {

    private List<HotSpot> dataSource;
    /**
     * Set directly by the owner; while it is null, row clicks are ignored.
     */
    public OnRecyclerOnClickListener onRecyclerViewOnClickListener;

    public SpotAdapter2(List<HotSpot> list){
        dataSource = list;
    }

    @Override
    public int getItemCount(){
        return dataSource == null ? 0 : dataSource.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof SpotViewHolder) {
            HotSpot entity = dataSource.get(i);
            SpotViewHolder holder = (SpotViewHolder) viewHolder;
            holder.textView.setText(entity.name);
            // The empty-string prefix turns a null md5 into the text "null" rather than a null
            // key, so the tag and the equals checks below never work with null.
            final String url = "" + entity.thumb_image_file_md5;
            final RoundedImageView roundedImageView = holder.roundedImageView;
            // The tag marks which image this view currently expects; a recycled view gets a new
            // tag on its next bind.
            roundedImageView.setTag(url);
            MyApp.getInstance().loadMidImageUnlimted(url, roundedImageView, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(Bitmap bmp, ImageView iv, boolean isFromMemory) {
                    // ignore results for a recycled view bound to another image
                    if (bmp != null && url.equals(iv.getTag())) {
                        roundedImageView.setImageBitmap(bmp);
                    }
                }
                @Override
                public void onFailed() {
                    // ignore failures for a recycled view bound to another image
                    if (url.equals(roundedImageView.getTag())) {
                        roundedImageView.setImageResource(R.drawable.defaultpicture);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_topspot, viewGroup, false);
        return new SpotViewHolder(view);
    }

    public class SpotViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView roundedImageView;
        public LinearLayout ll_main;
        public TextView textView;

        public SpotViewHolder(View itemView) {
            super(itemView);
            ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
            roundedImageView = (RoundedImageView) itemView.findViewById(R.id.roundedImageView);
            textView = (TextView) itemView.findViewById(R.id.textView);
            ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is checked because a row that is being removed or not yet laid out
                    // reports NO_POSITION, which would fail the list lookup.
                    if (onRecyclerViewOnClickListener != null && getLayoutPosition() != RecyclerView.NO_POSITION) {
                        int position = getLayoutPosition();
                        HotSpot entity = dataSource.get(position);
                        onRecyclerViewOnClickListener.onRecyclerOnClick(position, entity);
                    }
                }
            });
        }
    }
}
