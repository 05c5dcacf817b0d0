/*
 * Pager adapter that creates a ShowcasePage for each model on demand and keys it by its boxed
 * position. The position object returned by instantiateItem is what the pager later hands back to
 * destroyItem and isViewFromObject, so all three methods look up pageMap with the same key.
 */
package com.ralvaria.showcase;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralvaria.slf.SLF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowcasePagerAdapter extends PagerAdapter {

    private List<ShowcasePageModel> pageList;
    private Map<Object, View> pageMap = new HashMap<Object, View>();
    private Context context;

    public ShowcasePagerAdapter(Context context, List<ShowcasePageModel> pageList) {
        this.context = context;
        this.pageList = pageList;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A position that already has a page is not rebuilt or added to the container again.
        if (!pageMap.containsKey(position)) {
            SLF.d("Showcase instantiateItem: " + position);
            ShowcasePage pageView = new ShowcasePage(context, pageList.get(position));
            container.addView(pageView);
            pageMap.put(position, pageView);
        }
        return position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        SLF.d("Showcase destroyItem: " + position);
        // The object is the boxed position from instantiateItem, so the removal finds the same
        // view that was added.
        container.removeView(pageMap.remove(object));
    }

    @Override
    public int getCount() {
        return pageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return pageMap.get(object) == view;
    }
}
