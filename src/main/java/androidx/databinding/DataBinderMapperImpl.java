/*
 * Maps a layout id to its binding class; DataBindingUtil asks it for a binding when one of the two
 * layouts is inflated or bound. Every other layout id, every multi-root layout, every tag and
 * every BR id gets null or 0, so those lookups find no binding.
 */
package androidx.databinding;

import android.view.View;

import com.taldarel.ptd.R;
import com.taldarel.ptd.databinding.FragmentMessengerChatBinding;
import com.taldarel.ptd.databinding.FragmentResultTrackingResultsBinding;

/**
 * The mapper that DataBindingUtil loads by this name, which AGP would generate: the app's two
 * data-binding layouts to their bindings.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.fragment_messenger_chat) {
      return new FragmentMessengerChatBinding(component, view);
    }
    if (layoutId == R.layout.fragment_result_tracking_results) {
      return new FragmentResultTrackingResultsBinding(component, view);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    return null;
  }
}
