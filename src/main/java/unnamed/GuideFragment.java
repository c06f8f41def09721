/*
 * Shows a paged guide. Once the first layout gives the scroll view its size, one page per guide
 * image is built at that size and added to the container, and the scroll view is told the page
 * count and page height. As the user pages, onPageChanged shows the one caption that matches the
 * page index and hides the other three. pageWidth and pageHeight are set in that layout callback,
 * so createGuidePage must not run before it.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmenix.igsaver.R;
import com.zenmenix.igsaver.views.MyScrollView;

public class GuideFragment extends BaseFragment implements MyScrollView.PageChangeListener {
    /**
     * Zero until the first layout callback copies the scroll view's measured size.
     */
    public int pageWidth, pageHeight;

    /**
     * Four images; page index 0 to 3 maps to captions guideText1 to guideText4 in this order.
     */
    public int[] guideImages = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4};

    /**
     * Builds one page at pageWidth by pageHeight, holding an image with 10 px padding whose layout
     * box is 10 px smaller in each direction; a 1080 by 1500 page gives a 1070 by 1490 image box.
     */
    public View createGuidePage(int image) {
        RelativeLayout page = new RelativeLayout(getActivity());
        page.setLayoutParams(new RelativeLayout.LayoutParams(pageWidth, pageHeight));

        ImageView guide_image = new ImageView(getActivity());
        guide_image.setPadding(10, 10, 10, 10);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(pageWidth - 10, pageHeight - 10);
        guide_image.setImageResource(image);
        page.addView(guide_image, param);

        return page;
    }

    public MyScrollView scrollView;
    public LinearLayout scrollContainer;

    private TextView guideText1, guideText2, guideText3, guideText4;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, null);
        scrollView = view.findViewById(R.id.guide_scrollview);
        scrollContainer = view.findViewById(R.id.guide_scroll_container);
        guideText1 = view.findViewById(R.id.guide_tv_1);
        guideText2 = view.findViewById(R.id.guide_tv_2);
        guideText3 = view.findViewById(R.id.guide_tv_3);
        guideText4 = view.findViewById(R.id.guide_tv_4);

        scrollView.setOnPageChangeListener(this);

        // Page building waits for layout, because the scroll view's width and height are still 0
        // while onCreateView runs.
        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        if (vto.isAlive()) {
            // The listener removes itself on its first call; otherwise each later layout pass
            // would add another set of four pages.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(16)
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // API 16 introduced removeOnGlobalLayoutListener; older levels only have the
                    // deprecated removeGlobalOnLayoutListener.
                    if (AppSettings.sdkAtLeast16) {
                        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    pageWidth = scrollView.getWidth();
                    pageHeight = scrollView.getHeight();

                    // Paging covers one page per guide image, each the measured height.
                    scrollView.setPageSize(guideImages.length, pageHeight);

                    for (int image : guideImages) {
                        scrollContainer.addView(createGuidePage(image));
                    }
                }
            });
        }
        return view;
    }

    /**
     * Index 0 to 3 shows the matching caption and hides the rest as INVISIBLE, so they keep their
     * space; any other index leaves the captions unchanged.
     */
    @Override
    public void onPageChanged(int curPageId) {
        switch (curPageId) {
            case 0:
                guideText1.setVisibility(View.VISIBLE);
                guideText2.setVisibility(View.INVISIBLE);
                guideText3.setVisibility(View.INVISIBLE);
                guideText4.setVisibility(View.INVISIBLE);
                break;
            case 1:
                guideText2.setVisibility(View.VISIBLE);
                guideText1.setVisibility(View.INVISIBLE);
                guideText3.setVisibility(View.INVISIBLE);
                guideText4.setVisibility(View.INVISIBLE);
                break;
            case 2:
                guideText3.setVisibility(View.VISIBLE);
                guideText2.setVisibility(View.INVISIBLE);
                guideText1.setVisibility(View.INVISIBLE);
                guideText4.setVisibility(View.INVISIBLE);
                break;
            case 3:
                guideText4.setVisibility(View.VISIBLE);
                guideText2.setVisibility(View.INVISIBLE);
                guideText3.setVisibility(View.INVISIBLE);
                guideText1.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
