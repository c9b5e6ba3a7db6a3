/*
 * Names the kinds of event an EventListener receives along with a string payload. The constants
 * carry no fields or behaviour, and ordinal() follows declaration order, so inserting a constant
 * shifts the ordinals of those after it.
 */
package app.event;

/**
 * Application events, passed to {@link app.listener.EventListener}.
 */
public enum EventType {
    NONE,
    RESEND,
    NEUTRAL,
    NEGATIVE,
    POSITIVE,
    PICK_CONTACT,
    CONFIRMATION,
    PIN_CODE_CONFIRMATION,
    TRANQUILO_CONFIRMATION,
    SCRATCH_CONFIRMATION,
    FLEXY_CONFIRMATION,
    SHARING_CONFIRMATION,
    CONNECT_DISCONNECT_CONFIRMATION,
    EFLEXY_CONFIRMATION,
    EPAYMENT_CONFIRMATION,
    BIPSMS_CONFIRMATION,
    BONUS_CLICK,
    BONUS_DETAIL,
    RADIO_PAUSE,
    RADIO_PLAY,
    RADIO_CURRENT_PROGRAM,
    OFFER_SUCCESS,
    FLEXY_SUCCESS,
    CLOSE_KEYBOARD,
    REDIRECT,
    REDIRECT_INVOICES,
    REDIRECT_FAMILY_SHARE,
    UPDATE,
    CAMERA,
    GALLERY
}
