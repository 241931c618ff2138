/*
 * Clickable text span that ignores clicks and keeps ClickableSpan's default link styling.
 */
package app.util.android.common;

import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan {

   @Override
   public void onClick(View widget) {}
}
