// Stand-in for the Banner library: the app supplies this loader, which makes one view per banner
// page and fills it with the image at the given path.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
