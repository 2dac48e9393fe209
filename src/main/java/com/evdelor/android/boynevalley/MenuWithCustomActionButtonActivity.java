/*
 * Hosts a fragment that builds a circular floating menu of five image buttons around a center
 * button. The activity adds the fragment only on a fresh start, because on recreation the fragment
 * manager restores it, and adding it again would give two copies. An options menu is also
 * inflated; its settings item is consumed without doing anything.
 */
package com.evdelor.android.boynevalley;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

public class MenuWithCustomActionButtonActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_with_custom_action_button);

        // A non-null saved state means the fragment manager is restoring the fragment already.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new CustomButtonDemoFragment())
                    .commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_with_custom_action_button, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true marks the settings item as handled, so it is not passed on to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A fragment containing a custom action button with five sub action buttons inside a custom FloatingActionMenu.
     */
    public static class CustomButtonDemoFragment extends Fragment {

        /**
         * The framework needs a public no-argument constructor to re-create the fragment when
         * state is restored.
         */
        public CustomButtonDemoFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View rootView = inflater.inflate(R.layout.top, container, false);

            Button centerActionButton = (Button) rootView.findViewById(R.id.centerActionButton);
            // The button is made visible in code, since the menu is anchored to it.
            centerActionButton.setVisibility(View.VISIBLE);

            ImageView blueIconView = new ImageView(getActivity());
            blueIconView.setImageResource(R.drawable.menufav);
            
            TextView more = new TextView(getActivity());
            more.setBackgroundResource(R.drawable.menumore);
            
            TextView search = new TextView(getActivity());
            search.setBackgroundResource(R.drawable.menusearch);
            
            TextView share = new TextView(getActivity());
            share.setBackgroundResource(R.drawable.menushare);
            
            TextView video = new TextView(getActivity());
            video.setBackgroundResource(R.drawable.menuvideo);
            
            // One 10 × 10 pixel params object is shared by all five image views below.
            FrameLayout.LayoutParams  tvParams = new FrameLayout.LayoutParams(10, 10);
            
            // A single builder is reused; each build call produces a new button around the content
            // view set just before it.
            SubActionButton.Builder purpleSubBuilder = new SubActionButton.Builder(getActivity());
            
            ImageView purpleImageView1 = new ImageView(getActivity());
            purpleImageView1.setImageResource(R.drawable.menufav);
            purpleImageView1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            purpleImageView1.setLayoutParams(tvParams);
            
            ImageView purpleImageView2 = new ImageView(getActivity());
            purpleImageView2.setImageDrawable( getResources().getDrawable(R.drawable.menumore) );
            purpleImageView2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            purpleImageView2.setLayoutParams(tvParams);
           
            ImageView purpleImageView3 = new ImageView(getActivity());
            purpleImageView3.setImageDrawable( getResources().getDrawable(R.drawable.menusearch) );
            purpleImageView3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            purpleImageView3.setLayoutParams(tvParams);
            
            ImageView purpleImageView4 = new ImageView(getActivity());
            purpleImageView4.setImageDrawable( getResources().getDrawable(R.drawable.menushare) );
            purpleImageView4.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            purpleImageView4.setLayoutParams(tvParams);
            
            ImageView purpleImageView5 = new ImageView(getActivity());
            purpleImageView5.setImageDrawable( getResources().getDrawable(R.drawable.menuvideo) );
            purpleImageView5.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            purpleImageView5.setLayoutParams(tvParams);
            
            // Each sub action button needs its own content view
            SubActionButton purpleButton1 = purpleSubBuilder.setContentView(purpleImageView1).build();
            SubActionButton purpleButton2 = purpleSubBuilder.setContentView(purpleImageView2).build();
            SubActionButton purpleButton3 = purpleSubBuilder.setContentView(purpleImageView3).build();
            SubActionButton purpleButton4 = purpleSubBuilder.setContentView(purpleImageView4).build();
            SubActionButton purpleButton5 = purpleSubBuilder.setContentView(purpleImageView5).build();

            //Create the menu with the items added
            FloatingActionMenu pinkMenu = new FloatingActionMenu.Builder(getActivity())
                    .setStartAngle(0)
                    .setEndAngle(360)
                    .setRadius(getResources().getDimensionPixelSize(R.dimen.radius_large))
                    .addSubActionView(purpleButton1)
                    .addSubActionView(purpleButton2)
                    .addSubActionView(purpleButton3)
                    .addSubActionView(purpleButton4)
                    .addSubActionView(purpleButton5)
                    .attachTo(centerActionButton)
                    .build();

            return rootView;
        }
    }

}
