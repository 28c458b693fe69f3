package com.garbelix.tsh

/**
 * The ticket service (TSH) as OperationsSDK.ticketService() hands it out.
 */
class TSHybrid : TSHybridKotlin()
