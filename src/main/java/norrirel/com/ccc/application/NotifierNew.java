package norrirel.com.ccc.application;

import norrirel.com.ccc.service.MyPlayService;

/**
 * Holds the play service for the play notification.
 */
public class NotifierNew {
    private static MyPlayService playService;

    public static void init(MyPlayService service) {
        playService = service;
    }
}
