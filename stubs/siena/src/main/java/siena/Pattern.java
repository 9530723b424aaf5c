// Stand-in for the Siena publish/subscribe library: named by the vazels' Siena endpoint, which
// refuses pattern subscriptions, so it holds nothing.
package siena;

public class Pattern {
}
