/*
 * Two singleton events: one to create a reminder and one to delete it.
 */
package co.quarevio.spectartv.ui.program_details

sealed class ProgramDetailsEvent {
    object ReminderCreate : ProgramDetailsEvent()
    object ReminderDelete : ProgramDetailsEvent()
}
