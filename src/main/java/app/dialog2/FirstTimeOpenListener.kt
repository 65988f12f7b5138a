/*
 * Callbacks for the first-time dialog's explore (start) and skip buttons.
 */
package app.dialog2

interface FirstTimeOpenListener {
    fun onStart()
    
    fun onSkip()
}
