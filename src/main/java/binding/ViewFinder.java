package binding;

import android.view.View;

import butterknife.internal.Utils;

public class ViewFinder {
    /**
     * Finds the view with the id and casts it to the type. A missing view or another type throws
     * IllegalStateException, with who naming the field being bound.
     */
    public static <T> T findViewAsType(View source, int id, String who, Class<T> cls) {
        return Utils.findRequiredViewAsType(source, id, who, cls);
    }
}
