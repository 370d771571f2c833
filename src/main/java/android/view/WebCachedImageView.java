/*
 * Shows an image from a URL and caches its bytes in a file in the app's cache folder, named from
 * the URL's hash code. When that file exists it is decoded at once on the calling thread.
 * Otherwise a new thread downloads the bytes with the message receiver's static Fetch, writes them
 * to a .part file and renames that into place. It then posts the decoded bitmap to the main
 * looper, because Android views may only be changed on that thread.
 */
package android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telvevo.sos.TelvevoMessageReceiver;

import java.io.File;
import java.io.FileOutputStream;

/**
 * An ImageView that shows an image from a URL, kept in a file in the app's cache folder so that
 * the same URL is fetched only once.
 */
public class WebCachedImageView extends ImageView {

    public WebCachedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(final String url)
    {
        // Equal URLs give equal names, img_ followed by the hex of url.hashCode(); a null url
        // throws here.
        final File file = new File(getContext().getCacheDir(), "img_" + Integer.toHexString(url.hashCode()));
        if (file.exists())
        {
            setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            return;
        }
        // The handler is bound to the main looper rather than the calling thread's, so the post
        // below always reaches the UI thread.
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    byte[] data = TelvevoMessageReceiver.Fetch(url);
                    // Writing under .part first means a file under the final name is only ever a
                    // finished download, which the exists check above relies on.
                    File part = new File(file.getPath() + ".part");
                    FileOutputStream out = new FileOutputStream(part);
                    out.write(data);
                    out.close();
                    part.renameTo(file);
                    // Decodes the bytes already in memory, so the image shows without reading the
                    // file back.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    uiHandler.post(new Runnable() {
                        public void run() {
                            setImageBitmap(bitmap);
                        }
                    });
                }
                catch (Exception ex)
                {
                    // Without the image the placeholder stays.
                }
            }
        }).start();
    }
}
