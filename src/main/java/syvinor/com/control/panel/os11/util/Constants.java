/*
 * Shared string keys. Intents holds the broadcast action names used between components, and
 * Preferences holds the keys for stored settings. Both nested classes hold only compile-time
 * constants, read as Constants.Intents.X or Constants.Preferences.X.
 */
package syvinor.com.control.panel.os11.util;

public class Constants {

    public  class Intents {
        public static final String HIDE_PANEL = "com.hide.panel";
        public static final String TURN_ON_PANEL = "com.turn.on.panel";
        public static final String TURN_OFF_PANEL = "com.turn.off.panel";
        public static final String HAS_INCOMING = "com.has.incoming";
        /**
         * ChooseBackgroundDialog broadcasts this after a new background id has been saved.
         */
        public static final String CHANGE_BACKGROUND = "com.change.background";
        public static final String FINISH_TRANS_ACTIVITY = "com.finish.trans.activity";
    }
    public class Preferences {
        public static final String PANEL_BACKGROUND = "PANEL_BACKGROUND";
        public static final String SERVICE_STATE = "SERVICE_STATE";
        public static final String FIRST_LAUNCH = "FIRST_LAUNCH";
    }
}
