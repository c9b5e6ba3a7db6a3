package app.listener;

/**
 * Marker interface for the owner of the PIN fields (ChargeDialog), handed to
 * PinEditText.setOnEditBackListener.
 */
public interface OnPinBackListener {

}
