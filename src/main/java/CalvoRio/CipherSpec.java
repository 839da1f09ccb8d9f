/*
 * Holds an algorithm number for use as a parameter spec, accepting only the values 3, 4, 5 and 6
 * and rejecting any other with a ProtocolException.
 */
package CalvoRio;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;

class CipherSpec implements Serializable, AlgorithmParameterSpec {
    private int algorithm;

    public CipherSpec(int value) throws ProtocolException {
        if (value != 3 && value != 4 && value != 5 && value != 6) {
            throw new ProtocolException(280, "Invalid EdDSA algorithm.");
        }
        this.algorithm = value;
    }

    public int getAlgorithm() {
        return this.algorithm;
    }
}
