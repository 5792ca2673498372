// Stand-in for the app's backend: the messages endpoints (data under "messages" in data.json).
package backend;

class Messages {

    static void register(StudyServer server) {
    }
}
