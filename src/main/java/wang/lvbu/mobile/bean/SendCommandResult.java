package wang.lvbu.mobile.bean;

/**
 * Outcome of one motor command: on success result is true and answerContent holds the motor's
 * answer frame; otherwise errorMessage says why.
 */
public class SendCommandResult {
    private boolean result;
    private String errorMessage;
    private String answerContent;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }
}
