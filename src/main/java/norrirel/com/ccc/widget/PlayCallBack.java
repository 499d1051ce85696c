/*
 * Callback through which a listener is told a play position.
 */
package norrirel.com.ccc.widget;

public interface PlayCallBack {
    void getPlayPosition(int position);
}
