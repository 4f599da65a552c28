/*
 * Runs Main.main with System.out captured and checks that it prints exactly one line holding only
 * digits.
 */
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertTrue;

public class MainTest {

    @Test
    public void printsOneLineOfWholeMilliseconds() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream original = System.out;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            Main.main(new String[0]);
        } finally {
            System.setOut(original);
        }
        String printed = out.toString(StandardCharsets.UTF_8);
        // matches needs the whole text to be digits and one line break, so any extra text fails.
        assertTrue(printed.matches("\\d+\\R"), printed);
    }
}
