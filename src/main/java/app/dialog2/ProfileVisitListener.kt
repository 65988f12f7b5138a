/*
 * Callbacks for the profile-visit dialog's view and message buttons.
 */
package app.dialog2

interface ProfileVisitListener {
    fun onViewProfile()
    
    fun onMessageProfile()
}
