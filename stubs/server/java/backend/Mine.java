// Stand-in for the app's backend: the mine endpoints (data under "mine" in data.json).
package backend;

class Mine {

    static void register(StudyServer server) {
    }
}
