/*
 * Stand-in (not the real service) for the Cognito identity-pool sign-in that AmazonService uses to
 * obtain AWS credentials: a plain provider handing the SDK fixed credentials for the local S3
 * stand-in (S3StandIn), so no identity service is called. AmazonService takes it while the setting
 * afv.url.s3 points at 127.0.0.1.
 */
package standin;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;

public class CognitoStandInCredentialsProvider implements AWSCredentialsProvider {
    private final AWSCredentials credentials = new BasicAWSCredentials("standin-access-key", "standin-secret-key");

    @Override
    public AWSCredentials getCredentials() {
        return credentials;
    }

    @Override
    public void refresh() {
    }
}
