/*
 * Sends the SDK's results to the Unity game: each message names a method of the game object that
 * listens for the SDK, and carries one string payload.
 */
package wonder;

import com.unity3d.player.UnityPlayer;

public class JavaCallUnity {

    /** The game object in the Unity scene that receives the SDK's messages. */
    public static final String UNITY_OBJECT = "SdkManager";

    public static void SendMsgToUnity(String method, String payload) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, payload);
    }
}
