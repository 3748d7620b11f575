/*
 * Five named operation states with no behaviour of their own.
 */
package eld.adapter

enum class OperationStatus { Init, Start, InProgress, Finish, Fail }
