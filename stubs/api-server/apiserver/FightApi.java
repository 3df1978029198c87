/* Stand-in server (see ApiServer): the endpoints of one area of the app. */
package apiserver;

class FightApi {

    void register(ApiServer server) {
    }
}
