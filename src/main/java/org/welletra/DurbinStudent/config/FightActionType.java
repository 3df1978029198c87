/*
 * Stands in for the project's missing config.FightActionType: the kinds of fight push message
 * (FCM data "type" when "tag" is "fight") that FirebaseMsgService tells apart. The server must
 * send the same numbers.
 */
package org.welletra.DurbinStudent.config;

public final class FightActionType {

    /** The opponent accepted the fight; the creator is asked to confirm. */
    public static final int ACCEPT = 1;
    /** The creator cancelled the fight. */
    public static final int CANCEL = 2;
    /** The creator confirmed the acceptor; the fight starts. */
    public static final int CONFIRM = 3;
    /** The creator rejected the acceptor. */
    public static final int REJECT = 4;
    /** Answer counts of both sides; the body is [creatorCount, acceptorCount]. */
    public static final int ANSWER_COUNT = 5;

    private FightActionType() {
    }
}
