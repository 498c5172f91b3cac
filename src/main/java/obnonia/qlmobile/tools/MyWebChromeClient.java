/*
 * Adds nothing to WebChromeClient, so it keeps every default behavior.
 */
package obnonia.qlmobile.tools;

import android.webkit.WebChromeClient;

public class MyWebChromeClient extends WebChromeClient {
}
