/*
 * Each constant is a processing state that carries one mutable action code, shared by every holder
 * of that constant. stateWith and setActionCode overwrite the code on the constant itself, so a
 * later call replaces what earlier readers see.
 */
package de.evlabex.accept.sdk.cnp.observer;

public enum ProcessState {

    //open continue from state by user
    SWIPE_OR_INSERT,
    SIGNATURE_REQUIRED,

    //simply use as info
    TERMINATING,
    CARD_DATA_READ,
    FOLLOW_INSTRUCTIONS_ON_MOBILE,
    RESTARTING,
    RESTARTING_AFTER_CONFIGURATION_UPDATE,
    PREAUTHORIZATION_REQUIRED,
    CAPTURE_REQUIRED_OFFLINE,
    CAPTURE_REQUIRED_OFFLINE_WITH_SIGNATURE,
    PROMPT_REMOVE_CARD,
    PIN_ENTRY_STARTED,
    PIN_ENTRY_COMPLETED,
    AMOUNT_CONFIRMATION_STARTED,
    AMOUNT_CONFIRMATION_COMPLETED,
    TC_UPDATE,
    FALL_FORWARD_TO_INSERT_SWIPE_BECAUSE_CONTACT_LESS_DECLINED;

    /**
     * The codes fall into two groups that share the single actionCode field: signature and
     * preauthorization codes from 100 to 112, and card prompt codes from 1 to 4.
     */
    final static public int ACTION_SIGN_AND_FIRE_SIGN_CONFIRM   = 100;
    final static public int ACTION_PREAUTHORIZATION_FIRST       = 101;
    final static public int ACTION_PREAUTHORIZATION_RETRY       = 110;
    final static public int ACTION_SIGNATURE_PREAUTHORIZATION_FIRST = 111;
    final static public int ACTION_SIGNATURE_REQUIRED_CONFIRMATION  = 112;
    final static public int ACTION_PROMPT_ICC                   = 2;
    final static public int ACTION_PROMPT_SWIPE                 = 1;
    final static public int ACTION_PROMPT_ICC_OR_SWIPE          = 3;
    final static public int ACTION_PROMPT_ICC_SWIPE_OR_TAP      = 4;

    /**
     * Has no initializer, so it reads 0 until a code is set, unlike AdapterEvent, which starts at
     * -1.
     */
    int actionCode;

    /**
     * Same effect as state.setActionCode(code); for example, stateWith(SWIPE_OR_INSERT,
     * ACTION_PROMPT_ICC) makes SWIPE_OR_INSERT report 2.
     */
    public static ProcessState stateWith(ProcessState state, int code) {

        state.setActionCode(code);

        return state;
    }

    /**
     * Returns this so a code can be set and the state passed on in one expression.
     */
    public ProcessState setActionCode(int code) {

        actionCode = code;

        return this;
    }

    public  int getActionCode() {

        return actionCode;
    }
}
