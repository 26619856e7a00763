/*
 * Supplies the fragment placed in the screen's container: a single TextView reading "offers",
 * built in code so it needs no layout resource.
 */
package co.ronash.pushe.example;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The fragment the app shows in its container. */
public class ExampleFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        view.setText("offers");
        return view;
    }
}
