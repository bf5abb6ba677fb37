package widget;

import android.view.View;
import android.widget.TextView;

/**
 * Pairs a text field with the view (targetView) that stands for it to accessibility services.
 */
public final class TextFieldHelper {
    public final TextView textView;
    public final View targetView;
    public TextFieldHelper(TextView textView, View targetView) {this.textView = textView; this.targetView = targetView;}
}
