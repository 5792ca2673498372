// Stand-in for the app's backend: the groups endpoints (data under "groups" in data.json).
package backend;

class Groups {

    static void register(StudyServer server) {
    }
}
