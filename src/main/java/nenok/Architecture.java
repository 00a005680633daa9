package nenok;

/**
 * The architectures that a join tree can propagate with. Lauritzen-Spiegelhalter divides, so its
 * valuations must be invertible; the idempotent architecture needs idempotent valuations.
 */
public enum Architecture {
	Lauritzen_Spiegelhalter, Idempotent_Architecture
}
