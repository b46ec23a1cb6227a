package evrotro.frostbitten.lwjgl3;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

/**
 * Restarts the game on the first thread where LWJGL3 needs it (macOS).
 */
public class StartupHelper {
    /** The JVM option that runs main on the first thread on macOS */
    private static final String FIRST_THREAD = "-XstartOnFirstThread";

    /**
     * Starts this program again in a new JVM with -XstartOnFirstThread when on macOS, and waits
     * for it.
     *
     * @return true if a new JVM ran the program, false if this one should go on
     */
    public static boolean startNewJvmIfRequired() {
        // Nothing restarts off macOS or when this JVM already has the option. The second check
        // also keeps the child JVM from restarting again.
        if (!System.getProperty("os.name").toLowerCase().contains("mac")
                || ManagementFactory.getRuntimeMXBean().getInputArguments().contains(FIRST_THREAD)) {
            return false;
        }
        // The same java command, JVM options, class path, main class and arguments
        ProcessHandle.Info info = ProcessHandle.current().info();
        List<String> command = new ArrayList<>();
        command.add(info.command().orElseThrow());
        command.add(FIRST_THREAD);
        // These hold the JVM options, class path, main class and program arguments. The new option
        // goes before them so the JVM reads it as its own.
        command.addAll(List.of(info.arguments().orElseThrow()));
        try {
            new ProcessBuilder(command).inheritIO().start().waitFor();
        } catch (Exception e) {
            System.err.println("Could not restart the JVM on the first thread: " + e);
        }
        // This is true even when the restart failed, so the caller never runs the game on this
        // thread.
        return true;
    }
}
