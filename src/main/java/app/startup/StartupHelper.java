package app.startup;

public class StartupHelper {
}
