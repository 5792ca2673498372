// Stand-in for the app's backend: the signup endpoints (data under "signup" in data.json).
package backend;

class Signup {

    static void register(StudyServer server) {
    }
}
