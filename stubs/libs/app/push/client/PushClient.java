/*
 * Stand-in for the NGPush client library's client class (app.push.client.PushClient), which no
 * package registry serves. PushIntents only logs its name.
 */
package app.push.client;

public class PushClient {
}
