/*
 * Shows one ad image inside a card and reports taps on it. The owner sets ad and listener before
 * the view is created. onAttach stores the context that loadAdImage needs, and onCreateView
 * inflates the card and loads the image. AdPagerAdapter may call loadAdImage again after swapping
 * the ad.
 */
package app.ui.banner;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import base.util.AppUtils;

import app.listener.ActionListener;
import app.model.InfoItem;

import com.brilerix.kossayinfo.R;

public class AdFragment extends Fragment implements View.OnClickListener {
   public InfoItem ad;
   public CardView cardView;
   public Context context;
   public ActionListener listener;

   /**
    * The image source is the ad's value text in the current language; the splash drawable shows
    * while loading and on error, and a null ad leaves the view untouched.
    */
   public final void loadAdImage(View view) {
      ImageView imageView = view.findViewById(R.id.advertising_img);
      if (this.ad != null) {
         Glide.with(this.context).load(this.ad.value.getTextValue(AppUtils.getLanguage(this.context))).error(R.drawable.splash_1_68).placeholder(R.drawable.splash_1_68).into(imageView);
      }

   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      this.context = context;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.item_ads_image, container, false);
      CardView cardView = view.findViewById(R.id.cardView);
      this.cardView = cardView;
      cardView.setMaxCardElevation(cardView.getCardElevation() * 4.0F);
      view.findViewById(R.id.advertising_img).setOnClickListener(this);
      this.loadAdImage(view);
      return view;
   }

   @Override
   public void onClick(View view) {
      // Taps are ignored until both an ad and a listener are set, and the view argument passed on
      // is null.
      if (view.getId() == R.id.advertising_img && this.ad != null && this.listener != null) {
         this.listener.onResult(null, this.ad);
      }

   }
}
