package com.wellaren.androidsdk;

/**
 * Contains information about user that is in the event queue and passed the queue<br/>
 * Use the getters to get the information
 */
public class QueuePassedInfo {
    private String _queueItToken;

    /**
     * Stores the token as given; null is neither checked nor replaced.
     */
    public QueuePassedInfo(String queueItToken) {
        _queueItToken = queueItToken;
    }

    /**
     * @return User specific queue passed token
     */
    public String getQueueItToken() {
        return _queueItToken;
    }
}
