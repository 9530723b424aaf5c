/*
 * Receives each message an actor sends back; parsing its content may throw a protocol buffer
 * exception.
 */
package uk.ac.belveno.vazels.actor;

import com.google.protobuf.InvalidProtocolBufferException;

import uk.ac.belveno.vazels.api.proto.Actor;

interface ActorsResponseObserver {
	void received(Actor.ActorMessage message) throws InvalidProtocolBufferException;
	
}
