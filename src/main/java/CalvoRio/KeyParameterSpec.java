package CalvoRio;

import java.security.spec.AlgorithmParameterSpec;

/** Parameters that go with a key (kept beside the key bytes of a PasswordKeySpec). */
interface KeyParameterSpec extends AlgorithmParameterSpec {
}
