/*
 * Inflates the example's single screen and gives the buy button a listener that writes "bought"
 * into the status text. showFragment swaps a fresh ExampleFragment into the container.
 */
package co.ronash.pushe.example;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

/** The app's one screen: a Button, a TextView, a Switch and a container for its fragment. */
public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // the app's own click listener, which must still run when a goal watches the button
        findViewById(R.id.buy_button).setOnClickListener(
                v -> ((TextView) findViewById(R.id.status_text)).setText("bought"));
    }

    /**
     * commitNow applies the swap synchronously, so the fragment is attached when this returns;
     * replace drops any fragment already in the container.
     */
    void showFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new ExampleFragment()).commitNow();
    }
}
