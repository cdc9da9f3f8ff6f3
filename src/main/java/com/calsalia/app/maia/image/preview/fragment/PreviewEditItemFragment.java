/*
 * Shows one media item in a zoomable view. newInstance stores the item in the fragment's
 * arguments; onViewCreated reads it back, shows a play button for videos, passes single taps to
 * the host's listener and loads the picture through the selection spec's image engine. updateItem
 * changes the item's edit state and reloads it, so the page can switch to an edited version. The
 * host context must implement OnFragmentInteractionListener or onAttach throws. The remaining
 * lifecycle overrides wrap super with tracing calls.
 */
package com.calsalia.app.maia.image.preview.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import com.calsalia.app.maia.image.R;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;
import com.zhihu.matisse.listener.OnFragmentInteractionListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

@NBSInstrumented
public class PreviewEditItemFragment extends Fragment {
    public static final String ARGS_ITEM = "args_item";
    public NBSTraceUnit _nbs_trace;
    public OnFragmentInteractionListener mListener;
    /**
     * Null until onViewCreated reads the arguments, so updateItem does nothing before the view
     * exists.
     */
    public Item item;
    public ImageViewTouch image;
    /**
     * Bitmap size of the item's original uri, measured again on every load.
     */
    public Point size;
    /**
     * Build the fragment here: onViewCreated calls getArguments() without a null check.
     */
    public static PreviewEditItemFragment newInstance(Item item) {
        PreviewEditItemFragment fragment = new PreviewEditItemFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    public PreviewEditItemFragment() {
        // Required empty public constructor
    }

    private void setDataSourse(Item item,ImageViewTouch image){
        // The size is read from item.uri even when the edited image is loaded, and the engine is
        // asked to load at those dimensions.
        size= PhotoMetadataUtils.getBitmapSize(item.uri, getActivity());
        // GIFs always load from the original uri; the edit uri applies only to still images.
        if (item.isGif()) {
            SelectionSpec.getInstance().imageEngine.loadGifImage(getContext(),
                    size.x,
                    size.y,
                    image, item.uri);
        } else {
            // Prefer the edited image when one exists
            Uri imgUri=item.isEdited()? (null==item.editUri?item.uri:item.editUri): item.uri;
            SelectionSpec.getInstance().imageEngine.loadImage(getContext(), size.x, size.y, image, imgUri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach means any later use of mListener can count on a host listener, until
        // onDetach clears it.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(PreviewEditItemFragment.class.getName(),"com.calsalia.app.maia.image.preview.fragment.PreviewEditItemFragment",container);
        View view = inflater.inflate(R.layout.fragment_preview_item, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(PreviewEditItemFragment.class.getName(),"com.calsalia.app.maia.image.preview.fragment.PreviewEditItemFragment");
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a tap arriving after detach is dropped by the null check in the tap
        // listener.
        mListener = null;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        item = getArguments().getParcelable(ARGS_ITEM);
        // A missing item leaves the inflated layout as it is, with no button setup, tap listener
        // or image load.
        if (item == null) {
            return;
        }
        View videoPlayButton = view.findViewById(R.id.video_play_button);
        if (item.isVideo()) {
            videoPlayButton.setVisibility(View.VISIBLE);
            videoPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Hands the item's uri to any app that can view video; when no such app
                    // exists, a short toast is shown instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(item.uri, "video/*");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getContext(), R.string.error_no_video_activity, Toast.LENGTH_SHORT).show();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            videoPlayButton.setVisibility(View.GONE);
        }
        image=(ImageViewTouch)view.findViewById(R.id.image_view);
        // Fit to screen scales the whole image into the view before the user zooms.
        image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        image.setSingleTapListener(
                new ImageViewTouch.OnImageViewTouchSingleTapListener() {

                    @Override
                    public void onSingleTapConfirmed() {
                        if (mListener != null) {
                            mListener.onClick();
                        }
                    }
                }
        );
        setDataSourse(item,image);
    }

    /**
     * Undoes the user's zoom and pan; does nothing when the view has not been created.
     */
    public void resetView() {
        if (getView() != null) {
            ImageViewTouch imageView = getView().findViewById(R.id.image_view);
            imageView.resetMatrix();
        }
    }

    /**
     * Stores isOrigin as the item's edited flag and h_3 as its edit uri, then reloads. With edited
     * true and a null uri, the original image is shown.
     */
    public void updateItem(boolean isOrigin, Uri h_3) {
        if (item != null) {
            item.edited = isOrigin;
            item.editUri = h_3;
            setDataSourse(item,image);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super so that fragment creation is included in the trace.
        NBSTraceEngine.startTracingInFragment(PreviewEditItemFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(PreviewEditItemFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(PreviewEditItemFragment.class.getName(), this.isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(PreviewEditItemFragment.class.getName(),"com.calsalia.app.maia.image.preview.fragment.PreviewEditItemFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(PreviewEditItemFragment.class.getName(),"com.calsalia.app.maia.image.preview.fragment.PreviewEditItemFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(PreviewEditItemFragment.class.getName(),"com.calsalia.app.maia.image.preview.fragment.PreviewEditItemFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(PreviewEditItemFragment.class.getName(),"com.calsalia.app.maia.image.preview.fragment.PreviewEditItemFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, PreviewEditItemFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
