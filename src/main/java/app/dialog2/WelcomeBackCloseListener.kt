/*
 * Callback run after the welcome-back dialog dismisses itself on close.
 */
package app.dialog2

interface WelcomeBackCloseListener { fun onCloseRequested() }
