package cn.renvalor.study.model.service3.message;

/**
 * A message to the user, the message it quotes (may be null) and what it asks of the user.
 */
public class Message {
    public MessageBody MsgBody;
    public MessageBody Quote;
    public MessageAction Action_2;

    public MessageAction.Action getAction() {
        return MessageAction.Action.from(Action_2);
    }

    public String getActionTitle() {
        return Action_2 == null ? "" : Action_2.Name;
    }
}
