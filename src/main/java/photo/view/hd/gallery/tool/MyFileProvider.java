/*
 * Adds nothing to the support library FileProvider; all behaviour is inherited.
 */
package photo.view.hd.gallery.tool;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {

}
