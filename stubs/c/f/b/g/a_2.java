/*
 * Stand-in for the about-page builder library that AboutActivity calls under these short names
 * (no registry serves it). Each member keeps what it is given; c() builds the page from that.
 */
package c.f.b.g;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {

    private final Context context;
    private String name, subtitle, brief, appName;
    private int photo, cover, textSize = 14, padding = 8, dividerHeight = 1;
    private boolean allCaps = true, centred = true, scrolls;
    /** The rows in call order, each {title, Intent or View.OnClickListener}; null is a divider. */
    private final List<Object[]> rows = new ArrayList<>();

    private a_2(Context context) {
        this.context = context;
    }

    /** A new page for the context. */
    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /** A row, titled with the name, that dials the phone number. */
    public void c(String name, String phone) {
        row(name, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** A row that opens the Facebook profile of the id. */
    public void a(String facebookId) {
        link("Facebook", "https://www.facebook.com/" + facebookId);
    }

    /** A row that opens the Twitter profile of the id. */
    public void g(String twitterId) {
        link("Twitter", "https://twitter.com/" + twitterId);
    }

    /** No argument: a row that opens this app's store page, to rate it. */
    public void a() {
        link("Rate this app", "market://details?id=" + context.getPackageName());
    }

    /** No argument: a row that opens this app's page in the system settings. */
    public void b() {
        row("App info", new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName())));
    }

    /** A row that opens the store page of the developer of that name. */
    public void e(String developer) {
        link("More apps", "https://play.google.com/store/apps/developer?id=" + developer);
    }

    /** A row that shares the text. */
    public void f(String text) {
        row("Share", new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
    }

    /** A row that writes to the address of the string resource. */
    public void a(int emailId) {
        link("Email", "mailto:" + context.getString(emailId));
    }

    /** A row that opens the LinkedIn profile of the id. */
    public void d(String linkedinId) {
        link("LinkedIn", "https://www.linkedin.com/in/" + linkedinId);
    }

    /** No argument: a divider line at this point of the rows. */
    public void C() {
        rows.add(null);
    }

    /** A flag: whether row titles are in capitals. */
    public void a(boolean allCaps) {
        this.allCaps = allCaps;
    }

    /** A number: the text size of the page, in sp. */
    public void f(int textSize) {
        this.textSize = textSize;
    }

    public void l(String name) {
        this.name = name;
    }

    public void m(String subtitle) {
        this.subtitle = subtitle;
    }

    /** A number: the padding around each text, in dp. */
    public void g(int padding) {
        this.padding = padding;
    }

    /** The brief, under the subtitle. */
    public void k(String brief) {
        this.brief = brief;
    }

    /** The photo's drawable. */
    public void h(int photoId) {
        photo = photoId;
    }

    /** The cover's drawable. */
    public void e(int coverId) {
        cover = coverId;
    }

    /** The app name's string resource. */
    public void c(int appNameId) {
        appName = context.getString(appNameId);
    }

    /** A number: the height of the divider lines, in dp. */
    public void b(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    /** An action row that runs the listener (the page's go-pro row). */
    public void b(View.OnClickListener listener) {
        row("Go Pro", listener);
    }

    /** An action row that starts the intent (the page's donate row). */
    public void a(Intent intent) {
        row("Donate", intent);
    }

    /** A flag: whether the page scrolls. */
    public void c(boolean scrolls) {
        this.scrolls = scrolls;
    }

    /** A flag: whether the texts are centred. */
    public void b(boolean centred) {
        this.centred = centred;
    }

    /** The page: cover, photo, name, subtitle, brief and app name, then the rows. */
    public View c() {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        for (int image : new int[] {cover, photo}) {
            ImageView view = new ImageView(context);
            view.setImageResource(image);
            page.addView(view);
        }
        for (String text : new String[] {name, subtitle, brief, appName}) {
            page.addView(text(text));
        }
        for (final Object[] row : rows) {
            if (row == null) {
                View line = new View(context);
                line.setBackgroundColor(Color.GRAY);
                page.addView(line, LinearLayout.LayoutParams.MATCH_PARENT, dp(dividerHeight));
                continue;
            }
            TextView view = text((String) row[0]);
            view.setAllCaps(allCaps);
            view.setOnClickListener(row[1] instanceof Intent ? v -> context.startActivity((Intent) row[1]) : (View.OnClickListener) row[1]);
            page.addView(view);
        }
        if (!scrolls) return page;
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(page);
        return scrollView;
    }

    private void link(String title, String address) {
        row(title, new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
    }

    private void row(String title, Object action) {
        rows.add(new Object[] {title, action});
    }

    private TextView text(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(textSize);
        view.setGravity(centred ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        view.setPadding(dp(padding), dp(padding), dp(padding), dp(padding));
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
