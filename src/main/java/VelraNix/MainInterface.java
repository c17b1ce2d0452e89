/*
 * Starts the application by constructing the find-and-replace window.
 */
package VelraNix;

public class MainInterface {

    public static void main(String[] args) throws Exception {
        new FindReplace();
    }
}
