/*
 * Supplies ConvenientBanner pages: createView inflates layout_roll_view and keeps its image view,
 * and UpdateUI has Glide load the page's image string into it.
 */
package com.example.administrator.dxuser.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.example.administrator.dxuser.R;

public class NetImageHolderView implements Holder<String> {

    private Context mContext;
    private ImageView mImageView;
    public NetImageHolderView(Context context){
        this.mContext=context;
    }
  @Override
  public View createView(Context context) {

      View inflate = View.inflate(context, R.layout.layout_roll_view, null);

      mImageView = (ImageView) inflate.findViewById(R.id.iv_verviewimage);

      return inflate;
  }

  @Override
  public void UpdateUI(Context context, final int position, String data) {
      // Uses the constructor's context, not the one passed in, and the image view kept by the
      // latest createView call.
      Glide.with(mContext).load(data).into(mImageView);
  }
}
