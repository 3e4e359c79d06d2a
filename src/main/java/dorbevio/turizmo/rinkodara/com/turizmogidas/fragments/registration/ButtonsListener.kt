package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.registration

/** A registration step's handling of the wizard's Discard and Submit buttons. */
interface ButtonsListener {
    /**
     * Called when the wizard's Discard button is pressed on this step.
     */
    fun onDiscardButtonClicked()
    fun onSubmitButtonClicked()
}
