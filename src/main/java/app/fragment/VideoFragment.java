/*
 * Shows the thumbnail of a YouTube video whose id comes in the fragment arguments. Tapping it
 * opens the video in an app that handles the vnd.youtube scheme, or in a browser when there is
 * none.
 */
package app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import br.com.midatec.afv.R;

public class VideoFragment extends Fragment implements View.OnClickListener {

	public static VideoFragment newInstance(String video) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString("arg_video", video);
        fragment.setArguments(args);
        return fragment;	}

	/**
	 * The public no-argument constructor lets the framework recreate the fragment; the id comes
	 * back from the arguments.
	 */
	public VideoFragment() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_video:
			String video = (String) view.getTag();

			// Falls back to the browser when no YouTube app is installed
			try {
				// The vnd.youtube scheme goes to an installed app that handles it, with
				// force_fullscreen passed as an extra.
				Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + video));
				intent.putExtra("force_fullscreen",true);
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + video)));
			}
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video, container, false);
		ImageView imgView = (ImageView) view.findViewById(R.id.image_video);
		imgView.setOnClickListener(this);

		if (getArguments() != null) {
			// The id is kept as the view's tag so onClick can build the video links from it.
			imgView.setTag(getArguments().get("arg_video"));
			
			
			// The thumbnail URL is built by putting the video id in place of the :VIDEOID
			// placeholder. Without arguments, neither the tag nor the image is set.
			Picasso.get().load("http://img.youtube.com/vi/:VIDEOID/0.jpg"
							.replace(":VIDEOID", getArguments().getString("arg_video")))
							.into(imgView);
		}
		
		return view;

	}
}
