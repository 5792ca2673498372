// Stand-in for the app's backend: the home endpoints (data under "home" in data.json).
package backend;

class Home {

    static void register(StudyServer server) {
    }
}
