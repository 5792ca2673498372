// Stand-in for the app's backend: the classes endpoints (data under "classes" in data.json).
package backend;

class Classes {

    static void register(StudyServer server) {
    }
}
