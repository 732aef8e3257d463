package lib.event.core;

/** EventBus event for a change of the app's language. */
public class LanguageChangeEvent {
}
